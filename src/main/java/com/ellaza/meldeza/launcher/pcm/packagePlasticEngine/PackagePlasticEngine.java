package com.ellaza.meldeza.launcher.pcm.packagePlasticEngine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a PCM stream into packets of a fixed size. Bytes that do not fill a packet are kept for
 * the next call; getTailPackageELF hands them out at the end.
 */
public class PackagePlasticEngine {
    private final int packageSize;
    private ByteArrayOutputStream rest = new ByteArrayOutputStream();

    public PackagePlasticEngine(int packageSize) {
        this.packageSize = packageSize;
    }

    public synchronized List<PackageELF> plastic(byte[] data) {
        List<PackageELF> list = new ArrayList<>();
        if (rest == null || data == null) {
            return list;
        }
        rest.write(data, 0, data.length);
        if (rest.size() < packageSize) {
            return list;
        }
        byte[] all = rest.toByteArray();
        int offset = 0;
        while (all.length - offset >= packageSize) {
            byte[] packet = new byte[packageSize];
            System.arraycopy(all, offset, packet, 0, packageSize);
            list.add(new PackageELF(packet));
            offset += packageSize;
        }
        rest.reset();
        rest.write(all, offset, all.length - offset);
        return list;
    }

    /**
     * The bytes still held (possibly none), and empties the engine.
     */
    public synchronized PackageELF getTailPackageELF() {
        if (rest == null) {
            return new PackageELF(new byte[0]);
        }
        byte[] tail = rest.toByteArray();
        rest.reset();
        return new PackageELF(tail);
    }

    public synchronized void destroy() {
        rest = null;
    }

    public static class PackageELF {
        public byte[] packageData;

        public PackageELF(byte[] packageData) {
            this.packageData = packageData;
        }
    }
}
