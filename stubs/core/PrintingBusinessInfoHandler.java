/*
 * Stand-in for the browser core, which is not part of this library: prints each business info
 * call that cd makes and keeps it for its caller to read.
 */
package core;

import com.uc.webview.export.internal.SDKFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PrintingBusinessInfoHandler implements SDKFactory.BusinessInfoHandler {
    public final List<List<Object>> calls = new ArrayList<List<Object>>();

    @Override
    public void updateBussinessInfo(int infoType, int operateType, String key, Object value) {
        System.out.println("core: info_type=" + infoType + " operat_type=" + operateType
                + " key=" + key + " value=" + value);
        calls.add(Arrays.asList(infoType, operateType, key, value));
    }
}
