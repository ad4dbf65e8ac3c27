// Stand-in for the maker's holder of the user slots that the next user-scale connection deletes.
package com.qingniu.scale.config;

import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();
    private List<VisitUser> deleteUser = new ArrayList<>();

    public static WspUserDeleteConfig getInstance() {
        return INSTANCE;
    }

    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        this.deleteUser = deleteUser;
    }
}
