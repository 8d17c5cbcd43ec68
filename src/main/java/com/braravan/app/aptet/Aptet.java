package com.braravan.app.aptet;

import android.app.Application;
import android.content.pm.PackageManager;

import com.braravan.app.aptet.api.Responses.Data.District;
import com.braravan.app.aptet.api.Responses.Data.State;
import com.braravan.app.aptet.api.Responses.Data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. It holds the signed-in learner, the signed-in sales executive and the
 * state and district lists while the app runs; screens fill them from USER_PREF or the server.
 */
public class Aptet extends Application {
    private User currentUser = new User();
    private User executive = new User();
    private int userType;
    private List<District> districtList = new ArrayList<>();
    private List<State> statesList = new ArrayList<>();

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public User getExecutive() {
        return executive;
    }

    public void setExecutive(User executive) {
        this.executive = executive;
    }

    /**
     * 1 for a learner, 2 for a sales executive.
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * This build's version code, as the manifest gives it.
     */
    public int getCurrentVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public List<District> getDistrictList() {
        return districtList;
    }

    public void setDistrictList(List<District> districtList) {
        this.districtList = districtList;
    }

    public List<State> getStatesList() {
        return statesList;
    }

    public void setStatesList(List<State> statesList) {
        this.statesList = statesList;
    }
}
