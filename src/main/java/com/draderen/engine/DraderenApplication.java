/*
 * Installs MultiDex when the base context attaches, records itself in onCreate, and holds the SDK
 * platform and controller objects through plain setters and getters.
 * DraderenPlatform.getApplication feeds Activities into addActivity, and exit() later finishes
 * whatever is still listed and then ends the process. The Activity list and applicationInstance
 * exist only once onCreate has run.
 */
package com.draderen.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.draderen.engine.controller.DraderenController;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the platform and controller instances plus each running Activity passed to addActivity, so that
 * exit() can finish them all before the process ends.
 */
public class DraderenApplication extends Application {
    /**
     * Set to this in onCreate, so getInstance returns null until then.
     */
    private DraderenApplication applicationInstance;
    private DraderenController draderenControllerInstance;
    private DraderenPlatform draderenPlatformInstance;
    /**
     * Holds strong references to the registered Activities until addActivity drops them once they
     * are finishing.
     */
    private ArrayList<Activity> mList;

    public DraderenApplication getInstance() {
        return applicationInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationInstance = this;
        mList = new ArrayList<Activity>();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // by the time any other application code runs.
        MultiDex.install(this);
    }

    public DraderenPlatform getDraderenPlatformInstance() {
        return draderenPlatformInstance;
    }

    public void setDraderenPlatformInstance(DraderenPlatform draderenPlatformInstance) {
        this.draderenPlatformInstance = draderenPlatformInstance;
    }

    //此方法来加载assets中的APK信息,现在不使用
    private void dexTool() {
        File dlibs = new File(getFilesDir(), "dlibs");
        dlibs.mkdir();
        File apkFile = new File(dlibs, "libs.apk");
        File optDexFile = new File(dlibs, "opt");
        optDexFile.mkdir();

        try {
            InputStream ins = this.getAssets().open("libs.dex");
            if (apkFile.length() != ins.available()) {
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] buf = new byte[1024 * 4];
                int len = -1;
                while ((len = ins.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.close();
            }
            ins.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        ClassLoader cl = getClassLoader();
        ApplicationInfo ai = getApplicationInfo();
        String nativeLibraryDir = Build.VERSION.SDK_INT > 8 ? ai.nativeLibraryDir : "/data/data/" + ai.packageName + "/lib/";

        DexClassLoader dexClassLoader = new DexClassLoader(
                apkFile.getAbsolutePath(),
                optDexFile.getAbsolutePath(),
                nativeLibraryDir,//lib目录
                cl.getParent());

        try {
            Field parent = ClassLoader.class.getDeclaredField("parent");
            parent.setAccessible(true);
            parent.set(cl, dexClassLoader);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized DraderenController getDraderenControllerInstance() {
        return draderenControllerInstance;
    }

    public void setDraderenControllerInstance(DraderenController draderenControllerInstance) {
        this.draderenControllerInstance = draderenControllerInstance;
    }

    /**
     * mList is created in onCreate, so this works only after that. getApplication calls this on
     * every call: finishing Activities are dropped and each Activity is kept once.
     */
    public void addActivity(Activity activity) {
        // Removal goes through the iterator because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        for (Iterator<Activity> it = mList.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing())
                it.remove();
        }
        if (!mList.contains(activity))
            mList.add(activity);
    }

    public void exit() {
        try {
            // Null entries are skipped rather than aborting the loop.
            for (Activity activity : mList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so the process ends even when some finish() call throws partway
            // through the list.
            System.exit(0);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the runtime for a collection; it does not free any of the references held
        // above.
        System.gc();
    }
}
