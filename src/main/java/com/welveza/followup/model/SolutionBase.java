package com.welveza.followup.model;

/**
 * The common base of follow-up solutions.
 */
public class SolutionBase {
}
