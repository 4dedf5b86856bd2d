/*
 * Carries one crash upload as annotated fields: the URL, the event body and a set of HTTP headers.
 * The constructor fills the app-level headers from the services config. applyEvent then fills the
 * per-event headers and ClientTokenHandler sets the token, after which RequestAdapter takes the
 * request with JsonConverter.
 */
package app.crash.upload;

import android.content.Context;

import app.config.ServicesConfig;

import com.huawei.agconnect.crash.internal.bean.DeviceInfo;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

/**
 * Upload request
 */
public class CrashUploadRequest {
    @Url
    // 这个地址不会起作用，实际的地址由HostRewriteInterceptor重新设置
    private String url = "https://localhost/v1/crashlogs";

    @Body
    private EventBody eventBody;

    @Header("App-Id")
    private String appId;

    /**
     * Stays null until ClientTokenHandler calls setToken after the token task succeeds.
     */
    @Header("x-hasdk-token")
    private String token;

    @Header("Request-Id")
    private String requestId;

    @Header("App-Ver")
    private String appVer;

    @Header("sdkVersion")
    private String sdkVersion = "1.3.1.300";

    @Header("sdkPlatform")
    private String sdkPlatform = "Android";

    @Header("Sdk-Ver")
    private String sdkVer;

    @Header("Device-Type")
    private String deviceType;

    @Header("Sdk-Name")
    private String sdkName;

    @Header("x-hasdk-productid")
    private String productId;

    @Header("x-hasdk-resourceid")
    private String resourceId;

    @Header("x-hasdk-clientid")
    private String clientId;

    /**
     * Reads the app, product, resource and client ids from config once per instance; the per-event
     * headers stay null until applyEvent runs.
     */
    public CrashUploadRequest(Context context) {
        ServicesConfig config = ServicesConfig.fromContext(context);
        appId = config.getString("client/app_id");
        productId = config.getString("client/product_id");
        resourceId = config.getString("service/analytics/resource_id");
        clientId = config.getString("client/client_id");
        sdkName = "agconnect-crash";
    }

    /**
     * Overwrites all per-event headers. CrashUploadThread makes one instance per file, as the
     * uploads run at the same time. The event, its header and its device info
     * must be non-null.
     */
    public void applyEvent(EventBody event) {
        // Takes requestId from the event's header, and the app version, library version and model
        // from its device info; for example, the model becomes Device-Type.
        this.eventBody = event;
        this.requestId = eventBody.getHeader().getRequestid();
        DeviceInfo deviceInfo = event.getEvent().getDeviceInfo();
        this.appVer = deviceInfo.getAppver();
        this.sdkVer = deviceInfo.getLibver();
        this.deviceType = deviceInfo.getModel();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
