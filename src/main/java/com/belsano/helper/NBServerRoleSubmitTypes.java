/*
 * The four kinds of report a game passes, with its role map, to submitServerAndRole.
 */
package com.belsano.helper;

/** 角色信息上报类型 */
public enum NBServerRoleSubmitTypes {
    ENTER_GAME, CREATE_ROLE, ROLE_LEVELUP, SELECT_SERVER
}
