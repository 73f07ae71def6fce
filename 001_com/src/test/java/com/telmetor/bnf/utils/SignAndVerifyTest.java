/*
 * Checks ApiUtils.signRequest against a known digest and FileMD5Verify.md5sum against a matching
 * sum, a different sum and a missing file.
 */
package com.telmetor.bnf.utils;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignAndVerifyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signsSortedParametersWithSecret() throws Exception {
        // A TreeMap iterates keys in sorted order, which fixes the order in which the parameters
        // are joined before hashing.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("method", "m.list");
        params.put("format", "json");
        params.put("appkey", "k");
        // MD5("s" + "appkeyk" + "formatjson" + "methodm.list" + "s"), upper-case hex
        assertEquals("6D9D9EEE224D49B155BA4FCA245A8724", ApiUtils.signRequest(params, "s"));
    }

    @Test
    public void md5AcceptsRightSumAndRefusesAnother() throws Exception {
        // TemporaryFolder deletes the file after the test.
        File file = tmp.newFile("plugin.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes(StandardCharsets.UTF_8));
        out.close();
        // The path overload with the file's sum in upper case must accept it.
        assertTrue(FileMD5Verify.md5sum(file.getPath(), "900150983CD24FB0D6963F7D28E17F72"));
        // The File overload with a sum that differs in its last digit must refuse it.
        assertFalse(FileMD5Verify.md5sum(file, "900150983cd24fb0d6963f7d28e17f73"));
        // A file that does not exist must give false rather than an exception.
        assertFalse(FileMD5Verify.md5sum(new File(tmp.getRoot(), "missing.apk"), "900150983cd24fb0d6963f7d28e17f72"));
    }
}
