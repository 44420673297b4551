/*
 * Models one user action to report: a type from ActionType, a type-specific parameter string and a
 * formatted timestamp taken when the object is built. The base constructor reads the current time
 * through RESTClient.secureTimeMillis, formats it with TimeUtil, then stores the type and
 * parameters. Each nested subclass calls the no-argument constructor implicitly, so it gets its
 * timestamp first and then overwrites the type and parameters with its own values: a JSON string
 * or an empty string.
 */
package com.welrozo.urc.restclient;

import com.welrozo.restclient.RESTClient;
import com.welrozo.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user action has a type and type-specific parameters encoded as a JSON string.
 * The different types of actions are defined as subclasses.
 */
public class UserActionInfo {

    /**
     * action index for user action
     */
    public enum ActionType {
        /**
         * getValue returns the explicit number, which is one above ordinal(); for example
         * ChangeChannel gives 4 while its ordinal is 3.
         */
        PowerOn(1),
        PowerDown(2),
        Setup(3),
        ChangeChannel(4);

        int mVal;

        ActionType(int val) {mVal = val;}

        public int getValue(){return mVal;}
    }

    /**
     * The timestamp that the action was occurred.
     */
    private String timestamp;

    /**
     * The type of the action.
     */
    private ActionType action;

    /**
     * The optional parameter for the action.
     */
    private String actionParams;

    public UserActionInfo() {
        // Leaves action and parameters null but still stamps the current time; every subclass
        // constructor reaches the two-argument constructor through this one.
        this(null, null);
    }

    public UserActionInfo(ActionType action, String actionParams) {
        long currentTimeMs = RESTClient.secureTimeMillis(UrcClient.class);
        setTimestamp(TimeUtil.getCurrentTimeStamp(currentTimeMs));
        setAction(action);
        setActionParams(actionParams);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public ActionType getAction() {
        return action;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    public static class UserChangeChannelAction extends UserActionInfo {

        public UserChangeChannelAction(String opid, String toChannelNum, String toChannelName) {

            setAction(ActionType.ChangeChannel);
            // Stays empty if building the JSON fails, so actionParams is never null for this
            // subclass; a null argument leaves its key out of the object, as org.json put does
            // with null values.
            String param = "";
            JSONObject json = new JSONObject();
            try {
                json.put("opid", opid);
                json.put("to_channel_num", toChannelNum);
                json.put("to_channel_name", toChannelName);
                param = json.toString();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            setActionParams(param);
        }

    }

    public static class UserSetupAction extends UserActionInfo {

        /**
         * locationCode is stored as a JSON number while opid and bid are stored as strings.
         */
        public UserSetupAction(int locationCode, String opid, String bid) {

            setAction(ActionType.Setup);
            String param = "";
            JSONObject json = new JSONObject();
            try {
                json.put("locationCode", locationCode);
                json.put("opid", opid);
                json.put("bid", bid);
                param = json.toString();
            }catch (JSONException e) {
                e.printStackTrace();
            }
            setActionParams(param);
        }
    }

    public static class UserServiceUpAction extends UserActionInfo {

        public UserServiceUpAction() {
            setAction(UserActionInfo.ActionType.PowerOn);
            // Power actions carry no parameters, stored as an empty string rather than the null
            // left by the base constructor.
            setActionParams("");
        }
    }

    public static class UserServiceDownAction extends UserActionInfo{
        public UserServiceDownAction() {
            setAction(UserActionInfo.ActionType.PowerDown);
            setActionParams("");
        }
    }
}
