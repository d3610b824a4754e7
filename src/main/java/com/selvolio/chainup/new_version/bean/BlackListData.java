/*
 * Parsed black-list answer: the list of relationships, each exposing only the black-listed user's
 * id.
 */
package com.selvolio.chainup.new_version.bean;

import java.util.ArrayList;

/** The users the signed-in user has black-listed. */
public class BlackListData {
    private ArrayList<Relationship> relationshipList;

    public ArrayList<Relationship> getRelationshipList() {
        return relationshipList;
    }

    public static class Relationship {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
