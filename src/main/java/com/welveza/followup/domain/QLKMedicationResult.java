package com.welveza.followup.domain;

/**
 * The medication part of a leave message, kept as sent.
 */
public class QLKMedicationResult {
}
