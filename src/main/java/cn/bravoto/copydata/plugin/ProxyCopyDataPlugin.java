/*
 * Prepares the SDK's on-device data folder and asks for the runtime permissions it depends on.
 * initstart sets rootPath under the app-private userData directory, points AppUtil's shared path
 * fields at it through setPath, and counts app starts in shared preferences when the target SDK
 * uses runtime permissions. permissionAsk later requests each permission in the array; when
 * external storage reading is granted, it copies the dwGameSdk folder from shared external storage
 * into rootPath and reloads all user data. rootPath is static state read by setPath and
 * permissionAsk, so initstart has to run before either.
 */
package cn.bravoto.copydata.plugin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import cn.bravoto.framework.plugin.IPublicPlugin;
import cn.bravoto.framework.util.AppUtil;
import cn.bravoto.framework.util.DWLogUtil;
import cn.bravoto.framework.util.FileUtilEx;
import cn.bravoto.framework.util.SharePreferencesHelper;
import cn.bravoto.framework.util.StringUtil;
import cn.bravoto.framework.utils.x;
import cn.bravoto.openapi.DWSDK;

import com.dw.sdk.DWPlatform;
import com.dw.sdk.util.PermissionUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ProxyCopyDataPlugin extends IPublicPlugin {

    public static String TAG = "ProxyCopyDataPlugin";
    /**
     * Resolved when the class is first loaded, so x.app() must already return the application
     * context by then. MODE_PRIVATE makes a directory only this app can read.
     */
    public static final String SDCARD_PATH = x.app().getDir("userData",
            Context.MODE_PRIVATE).getAbsolutePath();
    /**
     * Empty until initstart fills it in; setPath and the copy in permissionAsk both read it, so
     * calling them earlier builds every path from an empty root.
     */
    public static String rootPath = "";

    private Context mContext;
    private SortedMap<String, String> sdkParam = new TreeMap<String, String>();

    /**
     * Static count stored under permission_num_ask; it starts at 1, so the first value saved is
     * "1".
     */
    public static int current = 1;
    public final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * requestEach emits one result per entry, so the subscriber in permissionAsk runs once for
     * each of these three names.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public ProxyCopyDataPlugin() {
    }

    @Override
    public void loginSuccess(JSONObject param) {

    }

    /**
     * Sets the root path, counts this start and logs whether phone-state permission is held;
     * nothing is requested here.
     */
    @Override
    public void initstart() {
        mContext =  x.app();

        DWLogUtil.d("SDCARD_PATH = " +SDCARD_PATH );
        // The trailing slash matters because copy appends file names straight onto rootPath.
        rootPath = SDCARD_PATH  + "/dwGameSdk/";

        DWLogUtil.d(TAG, "rootPath="+rootPath);

        // Only logged; the folder is not created here, and copy makes it later with mkdirs.
        boolean isExist = FileUtilEx.isExist(rootPath);
        DWLogUtil.d(TAG, "isExist="+isExist);
        int targetSdkVersion = x.app().getApplicationInfo().targetSdkVersion;
        // One try guards both setPath and the preference work, so a failure in either is printed
        // and the permission check below still runs.
        try {
            //设置通用的路径
            setPath();
            // M is the first SDK level with runtime permissions. Below it nothing is prompted, so
            // no count is kept.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                //存储申请权限的次数
                String currentString = SharePreferencesHelper.getInstance().getCommonPreferences(
                        DWSDK.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "permission_num_ask", "");

                // Example: a stored "3" parses and becomes 4, which is saved below. An empty value
                // leaves current unchanged, and so does an unparsable one, which is printed; in
                // both cases the unchanged value is still written back.
                if (!StringUtil.isEmpty(currentString)) {
                    try {
                        current = Integer.parseInt(currentString);
                        current++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SharePreferencesHelper.getInstance().setCommonPreferences(
                        x.app(), Context.MODE_PRIVATE, "data", "permission_num_ask", current + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (targetSdkVersion >= Build.VERSION_CODES.M) {
            boolean bPermission = PermissionUtils.checkPermission(x.app(),
                    Manifest.permission.READ_PHONE_STATE);
            if (bPermission) {
                DWLogUtil.e(" 已申请手机权限----------------------------");
            } else {
                DWLogUtil.e(" DwPermissionAsk 申请权限----------------------------");
            }
        }

    }

    /**
     * Needs rootPath from initstart and an Activity from DWSDK for RxPermissions. Each result
     * lands in one of three branches: granted, refused but askable again, or refused for good.
     */
    @SuppressLint("CheckResult")
    public static void permissionAsk() {
        new RxPermissions(DWSDK.getInstance().getActivity())
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(@NonNull Permission permission) throws Exception {
                        int copyResult = -1;
                        if (permission.granted) {
                            // 用户已经同意该权限
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                // copy returns 0 only when everything was copied, and only then is
                                // setPath re-run; the user list is reloaded either way.
                                copyResult = copy(
                                        Environment.getExternalStorageDirectory().getAbsolutePath()
                                        +"/Android/data/dwGameSdk/", rootPath);

                                if (copyResult != -1) {
                                    setPath();
                                }
                                DWPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(x.app()));
                            }

                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Even when storage reading is refused, the shared paths are still
                            // set, so AppUtil points at the private rootPath.
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                setPath();
                            }

                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            String permissionStr = "";
                            // Picks a label for the toast; a name with no case leaves it empty, so
                            // the message just omits it.
                            switch (permission.name) {
                                case Manifest.permission.READ_PHONE_STATE:
                                    permissionStr = "读取电话状态";
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    permissionStr = "读写外部存储";
                                    break;
                                case Manifest.permission.INTERNET:
                                    permissionStr = "访问网络权限";
                                    break;
                                default:
                                    break;
                            }
                            Toast.makeText(x.app(), "请问小主是否忍心关闭游戏"
                                    + permissionStr + "权限？可能会引起账号数据丢失，游戏登录异常等问题，请主三思！", Toast.LENGTH_SHORT).show();

                        } else {
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission.name)) {
                                setPath();
                            }

                            // 用户拒绝了该权限，并且选中『不再询问』
                            //系统自动禁止游戏的权限
                            String permissionStr = "";
                            switch (permission.name) {
                                case Manifest.permission.READ_PHONE_STATE:
                                    permissionStr = "读取电话状态";
                                    break;
                                case Manifest.permission.READ_EXTERNAL_STORAGE:
                                    permissionStr = "读写外部存储";
                                    break;
                                case Manifest.permission.INTERNET:
                                    permissionStr = "访问网络权限";
                                    break;
                                default:
                                    break;
                            }
                            Toast.makeText(x.app(), "提示小主！"
                                            + "系统自动关闭了本游戏相关的手机"
                                            + permissionStr + "权限 ！"
                                            + "为了您能够得到完整的游戏功能和更好的游戏体验，"
                                            + "避免游戏账号数据丢失，请打开以下相关权限喔~" + "通用打开办法：设置-应用-权限管理" ,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 复制目录下的文件到目标目录
     */
    public static int copy(String sourcePath, String desPath) {
        // Returns 0 only when every entry copied; -1 when the source is missing or cannot be
        // listed, or when any file or subfolder failed. A failure marks the result but the loop
        // goes on copying the rest.
        int result = 0;
        File file = new File(sourcePath);
        if (!file.exists()) {
            return -1;
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return -1;
            }
            File desDir = new File(desPath);
            if (!desDir.exists()) {
                desDir.mkdirs();
            }

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // desPath must end with a separator. Example: copying "/src/" to "/dst/" with
                    // folder d and file f calls copy("/src/d/", "/dst/d/") and
                    // CopySdcardFile("/src/f", "/dst/f").
                    if (copy(files[i].getPath() + "/", desPath + files[i].getName() + "/") != 0) {
                        result = -1;
                    }
                } else if (CopySdcardFile(files[i].getPath(), desPath + files[i].getName()) != 0) {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 on success and -1 on any exception, such as a missing source or unwritable target.
     * FileOutputStream truncates an existing target, so it is overwritten.
     */
    public static int CopySdcardFile(String fromFile, String toFile) {
        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {

            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of file, ending the loop; only the bytes read each pass are
            // written, so a short last chunk is not padded.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length); //将内容写到新文件当中
            }

        } catch (Exception e) {
            // The streams that were opened are closed by the try, on failure too.
            return -1;
        }
        return 0;
    }

    /**
     * ROOT_PATH is set first and CONFIG_PATH before CONFIG_FILE, because each later value is built
     * from an earlier one; CONFIG_FILE ends as ROOT_PATH + "/Config/dwsdk.cfg".
     */
    public static void setPath(){
        //游戏数据文件存储目录
        AppUtil.ROOT_PATH = rootPath;
        AppUtil.USER_DATA_PATH = AppUtil.ROOT_PATH + "/UserData/";
        AppUtil.CONFIG_PATH = AppUtil.ROOT_PATH + "/Config/";
        AppUtil.DOWNLOAD_PATH = AppUtil.ROOT_PATH + "/dwGameSdk/downs/";
        AppUtil.CONFIG_FILE = AppUtil.CONFIG_PATH + "dwsdk.cfg";
    }
}
