package com.welveza.followup.domain;

/**
 * One execution step of a follow-up solution, as the server returns it.
 */
public class FollowupSolutionScheduleItem {
}
