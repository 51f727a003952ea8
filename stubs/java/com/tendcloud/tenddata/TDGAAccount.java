package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for a TalkingData player account. Logged under the tag "TDGAAccount"; setAccount
 * gives back the same account while the ID stays the same.
 */
public class TDGAAccount {
    private static final String TAG = "TDGAAccount";
    private static TDGAAccount m_current = null;

    public enum AccountType {
        ANONYMOUS,
        REGISTERED
    }

    private final String m_accountId;
    private AccountType m_accountType = AccountType.ANONYMOUS;
    private int m_level = 0;

    private TDGAAccount(String accountId) {
        m_accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TAG, "setAccount(" + accountId + ")");
        if (m_current == null || !String.valueOf(accountId).equals(String.valueOf(m_current.m_accountId))) {
            m_current = new TDGAAccount(accountId);
        }
        return m_current;
    }

    public void setAccountType(AccountType accountType) {
        m_accountType = accountType;
        Log.i(TAG, "setAccountType(" + m_accountType + ")");
    }

    public void setLevel(int level) {
        m_level = level;
        Log.i(TAG, "setLevel(" + m_level + ")");
    }
}
