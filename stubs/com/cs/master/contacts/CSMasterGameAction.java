package com.cs.master.contacts;

/**
 * Stand-in for the CSMaster host SDK (not the real SDK): the role events a game submits.
 */
public enum CSMasterGameAction {
    ENTER_SERVER,
    CREATE_ROLE,
    LEVEL_UP
}
