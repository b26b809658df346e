/*
 * Keeps one device identifier in three copies: a SharedPreferences entry under UUID_KEY and two
 * Java-serialized String files, one under the core directory and one under the sys directory of
 * external storage. getDeviceId goes through loadDeviceId, which tries the preferences first, then
 * the core file, then the sys file, and fills in the missing copies from whichever copy it finds.
 * A new MD5-based id is generated only when all three are empty. initContext must run before any
 * lookup, because the permission check and both directory paths depend on it. A file that already
 * holds data is never rewritten, so the first stored value sticks.
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.UUID;

public class DeviceIdStore {

   /**
    * Created once by getInstance inside a lock on the class, after a first unlocked null check.
    */
   private static DeviceIdStore instance;

    public static DeviceIdStore getInstance(){
        if (null == instance){
            synchronized (DeviceIdStore.class){
                if (null == instance){
                    instance = new DeviceIdStore();
                }
            }
        }
        return instance;
    }

    /*** 核心文件名 ***/
    private String prefsName = "systemConfig";

    /**
     * Name of the file inside sysDir; prefsName plays the same role inside coreDir.
     */
    private String sysFileName = "system";
    private Context context;
    /*** sharepreference ***/
    private  SharedPreferences preferences;
    private String rootDir;
    private String coreDir; /***核心文件***/
    private String sysDir; /*** 系统文件 ***/
    /**
     * Key of the preferences copy of the id.
     */
    private static final String UUID_KEY = "x7_hlj_uuid";

    /** only init context**/
    public void initContext(Context context){
        this.context = context;
        // Both directories sit at the root of shared external storage, not in the app's own
        // folder. For example, a root R gives R/core/systemConfig and R/sys/system.
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        coreDir = rootDir + "/core";
        sysDir = rootDir + "/sys";
    }

    /** init context and shareprefrence**/
    public void init(Context context,SharedPreferences preferences){
       initContext(context);
       setPreferences(preferences);
    }

    /**init shareprfence**/
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * check if  has permission
     */
    private boolean hasStoragePermission() {
        // Both permissions must be granted. Otherwise every file read returns null, every write is
        // skipped, and generateDeviceId returns an empty id.
        int p1 = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        int p2 = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
        return PackageManager.PERMISSION_GRANTED == p1 && PackageManager.PERMISSION_GRANTED == p2;
    }

    public String getDeviceId() {
        String uuid = loadDeviceId();
        // An empty id, for example when nothing is cached and storage permission is missing, is
        // returned as "-1" rather than as an empty string.
        if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
            uuid = "-1";
            LogUtils.e("getIDValue yichang");
        }
        return uuid;
    }

    private String loadDeviceId() {
        String uuid;
        if (preferences == null) {
            // Used when neither init nor setPreferences supplied preferences.
            preferences = SdkContextUtils.getSharedPrefs();
        }
        //查看本地是否有缓存，没有的话读取文件
        uuid = preferences.getString(UUID_KEY, "");
        // Cache empty: a core-file id is copied to preferences and the sys file. A sys-file id
        // alone is copied to preferences and the core file. With neither, a new id is generated.
        if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
            //尝试读取核心文件的UUID
            uuid = (String) readObjectFromFile(coreDir, prefsName);
            if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
                uuid = (String) readObjectFromFile(sysDir, sysFileName);
                if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
                    uuid = generateDeviceId();
                } else {
                    saveIdToAll(uuid);
                }
            } else {
                saveIdToSystem(uuid);
            }
        } else {
            // Cache present: resolveId rebuilds any missing file and lets a stored file value
            // override the cached one.
            uuid = resolveId(uuid);
        }
        return uuid;
    }

    /**
     * Skips the sys file because it is the copy the value was read from.
     */
    private void saveIdToAll(String value) {
        saveToPreferences(value);
        writeObjectToFile(value, coreDir, prefsName);
    }

    private void saveIdToSystem(String value) {
        saveToPreferences(value);
        // The sys file is re-read and written only when empty; writeObjectToFile would refuse a
        // non-empty file anyway.
        String temp = (String) readObjectFromFile(sysDir, sysFileName);
        if (StrUtilsSDK.isExitEmptyParameter(temp)) {
            writeObjectToFile(value, sysDir, sysFileName);
        }
    }

    private String resolveId(String uuid) {
        //如果本地有缓存UUID，但是文件没有生成，则重写文件
        if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
            return "";
        }

        // Precedence is sys file over core file over preferences. With prefs "A", core "B" and sys
        // "C", the result is "C". With prefs "A" and both files empty, "A" is written to both
        // files and returned. The preferences entry is not changed here.
        String file01 = (String) readObjectFromFile(coreDir, prefsName);
        String file02 = (String) readObjectFromFile(sysDir, sysFileName);
        if (StrUtilsSDK.isExitEmptyParameter(file01)) {
            writeObjectToFile(uuid, coreDir, prefsName);
        } else {
            uuid = file01;
        }
        if (StrUtilsSDK.isExitEmptyParameter(file02)) {
            writeObjectToFile(uuid, sysDir, sysFileName);
        } else {
            uuid = file02;
        }
        return uuid;
    }

    /**
     * Generated unique identifier combined with value of MD5(Current Time + Randomly Generated UUID).
     *
     * @return A unique device identification.
     */
    private String deviceId;

    private String generateDeviceId() {
        // Without storage permission no id is created or persisted, and getDeviceId then reports
        // "-1".
        if (!hasStoragePermission()) {
            return "";
        }
        long seed = System.currentTimeMillis();
        String id = UUID.randomUUID().toString();
        if (StrUtilsSDK.isExitEmptyParameter(deviceId)) {
            // Hashes the millisecond time concatenated with a random UUID string. For example,
            // seed 123 and UUID u give md5("123u").
            deviceId = Md5Utils.md5(seed + "" + id);
            LogUtils.d("id:" + id);
            LogUtils.d("time:" + seed);
            LogUtils.d("value:" + deviceId);
            //再次持久化保存到所有持久化工具
            saveToPreferences(deviceId);
            writeObjectToFile(deviceId, coreDir, prefsName);
            writeObjectToFile(deviceId, sysDir, sysFileName);
        }
        return deviceId;
    }

    private void saveToPreferences(String uuid) {
        if (StrUtilsSDK.isExitEmptyParameter(uuid)) {
            return;
        }
        if (preferences != null) {
            // commit writes synchronously. Nothing is stored when preferences is null or the value
            // is empty.
            preferences.edit().putString(UUID_KEY, uuid).commit();
        }
    }

    /**
     * Write-once store: it creates the directory if needed and writes the object only when the
     * file is missing or zero-length.
     */
    private void writeObjectToFile(Object object, String filePath, String fileName) {
        if (!hasStoragePermission()) {
            System.out.print("没有读写存储文件的权限");
            return;
        }
        try {
            File fil = new File(filePath);
            if (!fil.exists()) {
                fil.mkdirs();
            }
            File file = new File(filePath + "/" + fileName);

            if (file.exists() && file.length() > 0) {
                LogUtils.i("文件存在,并且里面有数据,不做任何处理");
            } else {
                file.createNewFile();
                // Uses standard Java serialization; readObjectFromFile accepts only a serialized
                // String back.
                FileOutputStream out = new FileOutputStream(file);
                ObjectOutputStream objOut = new ObjectOutputStream(out);
                objOut.writeObject(object);
                objOut.flush();
                objOut.close();
                LogUtils.d("writeObjectToFile success");
            }
        } catch (Exception e) {
            LogUtils.e("writeObjectToFile failed:" + e.toString());
            e.printStackTrace();

        }
    }

    /**
     * Returns null when permission is missing, a name is empty, the file is absent or empty
     * (length is 0 for a missing file), or reading fails.
     */
    private Object readObjectFromFile(String filePath, String fileName) {
        if (!hasStoragePermission()) {
            System.out.print("没有读写存储文件的权限");
            return null;
        }
        Object temp = null;
        FileInputStream in = null;
        try {
            if (StrUtilsSDK.isExitEmptyParameter(filePath, fileName)) {
                return null;
            }
            File file = new File(filePath + "/" + fileName);
            if (file.length() > 0) {
                in = new FileInputStream(file);
                // The overridden resolveClass lets only java.lang.String be deserialized. Any
                // other class, and any proxy class, makes readObject throw InvalidClassException,
                // and the catch below then returns null.
                ObjectInputStream objIn = new ObjectInputStream(in) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName());
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy");
                    }
                };
                temp = objIn.readObject();
                objIn.close();
                LogUtils.d("read success");
            } else {
                LogUtils.d("read 的时候发现该文件不存在");
            }
        } catch (Exception e) {
            LogUtils.d("read failed");
            e.printStackTrace();
        } finally {
            IoUtils.close(in);
        }
        return temp;
    }





}
