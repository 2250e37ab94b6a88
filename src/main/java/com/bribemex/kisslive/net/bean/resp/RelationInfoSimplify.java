/*
 * Public-field bean with a version, the current user id and two RelationInfosSimplify lists.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.ArrayList;
import java.util.List;

public class RelationInfoSimplify {
    public String version;
    public String currentUserId;

    /**
     * Both lists start empty rather than null, so they can be iterated before anything is
     * assigned.
     */
    public List<RelationInfosSimplify> cpRelationInfo = new ArrayList<>();

    public List<RelationInfosSimplify> multiRelationList = new ArrayList<>();
}
