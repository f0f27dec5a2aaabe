package com.drarorel.dossier.util;

/**
 * DAO helpers of the record database; the same helpers as the follow-up module's.
 */
public class DatabaseUtil extends com.welveza.followup.utils.DatabaseUtil {
}
