// Stand-in for the Baidu map search SDK's GeoCoder (the Baidu map server): answers from the table
// stubs/geocode.txt (read from the working directory, else "geocode.txt" on the classpath; lines
// "address|lat|lng", '#' comments). An address matches the first row whose address it contains
// (spaces and '-' ignored); an unknown address gets RESULT_NOT_FOUND. The result is delivered on
// the main looper, like the real one.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(lookup(option.address));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String normalize(String s) {
        return s.replaceAll("[\\s-]", "");
    }

    private static LatLng lookup(String address) {
        if (address == null) {
            return null;
        }
        String wanted = normalize(address);
        try (InputStream in = open()) {
            if (in == null) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                if (f.length == 3 && wanted.contains(normalize(f[0]))) {
                    return new LatLng(Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim()));
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static InputStream open() throws IOException {
        File file = new File("stubs/geocode.txt");
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        return GeoCoder.class.getClassLoader().getResourceAsStream("geocode.txt");
    }
}
