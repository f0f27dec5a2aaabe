package com.drarorel.usercenter.models.credits;

/**
 * The user's credit balance, as text ready to show.
 */
public class BalanceInfo {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
