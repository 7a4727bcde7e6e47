package app.plan;

import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

public final class SetParamsCallback implements SHttpApi.Callback {
    public SetParamsCallback() {
    }
    @Override
    public Class getParseClass() {
        return null;
    }
    @Override
    public void onDone(SHttpApi.Resp resp) {
    }
    @Override
    public void onError(int code, String msg) {
        // On that code, a newly constructed SUserAcc that was never loaded is saved.
        if (code == 100007) {
            SUserAcc acc = new SUserAcc();
            acc.save();
        }
    }
}
