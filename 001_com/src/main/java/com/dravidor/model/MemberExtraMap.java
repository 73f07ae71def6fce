/*
 * Serializable extra member data with a single string field that defaults to empty.
 */
package com.dravidor.model;

import java.io.Serializable;

public class MemberExtraMap implements Serializable{
    public String usedim = "";
}
