package com.draderen;

import android.content.res.AssetManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        File zip = File.createTempFile("cfg", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("assets/bad.xml"));
            z.write("<RunConfig appId=\"7\"><ThirdPlatform>".getBytes());
            z.closeEntry();
        }
        AssetManager am = AssetManager.class.newInstance();
        Object r = AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, zip.getPath());
        System.out.println("PROBE cookie " + r);
        InputStream in = am.open("bad.xml");
        System.out.println("PROBE read " + new String(in.readAllBytes()));
    }
}
