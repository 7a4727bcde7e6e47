package app.plan;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;
import com.velsadex.todo.MainActivity;

import java.util.HashMap;

import json.JsonConverter;

public final class GroupParams {
    public int timestamp;
    public String extra;
    public boolean guideOn;
    public boolean notificationOn;

    public GroupParams() {
    }
    /**
     * Copies the fields from a parsed instance; when parsing throws, every field keeps its default
     * of 0, null or false.
     */
    public GroupParams(String json) {
        try {
            JsonConverter converter = new JsonConverter();
            GroupParams gp = (GroupParams) converter.fromJson(GroupParams.class, json);
            timestamp = gp.timestamp;
            extra = gp.extra;
            guideOn = gp.guideOn;
            notificationOn = gp.notificationOn;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void uploadParams(MainActivity activity) {
        if (activity == null)
            return;

        SUserAcc acc = new SUserAcc();
        acc.load();
        // An upload happens only for a stored account with a positive id and a non-empty token.
        if (acc.id <= 0 || acc.token == null || acc.token.isEmpty())
            return;

        JsonConverter converter = new JsonConverter();

        final HashMap<String, String> pm = new HashMap<>();
        pm.put("id", "" + acc.id);
        pm.put("token", acc.token);
        pm.put("gid", "" + 1);
        pm.put("pkg", activity.getApplicationInfo().packageName);

        GroupParams gp = new GroupParams();
        // The guide flag is true when it was never stored.
        gp.guideOn = SConfigsBase.sSp.getBoolean("GUIDE_ON", true);
        gp.notificationOn = SConfigsBase.isNotificationOn();
        gp.timestamp = SDateTime.getEpochTime();
        // The sync time is recorded before the request is sent, whatever the request's result.
        SConfigsBase.setParamsLastSyncTimestamp(gp.timestamp);
        // extra is left null here.
        pm.put("params", converter.toJson(gp));

        SHttpApi api = new SHttpApi(SAppInfo.getApiUrlPrefix(activity));
        api.post("groups/setparams", pm, new SetParamsCallback());
    }
}
