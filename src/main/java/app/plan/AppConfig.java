/*
 * Abstract configuration type over SConfigsBase that adds a zero default constant.
 */
package app.plan;

import com.velsadex.slib.info.SConfigsBase;

public abstract class AppConfig extends SConfigsBase {
    public static final int DEFAULT_VALUE = 0x0;
}
