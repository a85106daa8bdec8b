/*
 * Joins two sources into one stream split at offset f: positions before f come from a, and
 * positions from f on come from h. b opens one chunk on each side of f that the range touches. e
 * reads from a until the shared position m reaches f, then fills the rest from h.
 */
package com.google.android.gms.internal.ads;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public final class o00 implements ek1 {
    public final qg1 a;
    public final long f;
    public final ek1 h;
    public Uri n;
    public long m;

    public o00(qg1 firstSource, int splitOffset, ek1 secondSource) {
        this.a = firstSource;
        this.f = splitOffset;
        this.h = secondSource;
    }

    @Override
    public final long b(im1 dataSpec) throws IOException {
        Uri uri = dataSpec.a;
        long requestLength = dataSpec.d;
        this.n = uri;
        long pos = dataSpec.c;
        long pivot = this.f;

        im1 firstChunk = null;
        // E.g. with f at 100, a request at 80 for 50 bytes gives a first chunk at 80 of length
        // min(50, 100 - 80) = 20; an unbounded request (-1) takes everything up to f.
        if (pos < pivot) {
            long firstEnd = pivot - pos;
            if (requestLength != -1) {
                firstEnd = Math.min(requestLength, firstEnd);
            }
            firstChunk = new im1(uri, pos, firstEnd);
        }

        im1 secondChunk = null;
        // In the same example 80 + 50 > 100, so the second chunk starts at max(100, 80) = 100 with
        // length min(50, 130 - 100) = 30; an unbounded request keeps -1 as its length.
        if (requestLength == -1 || pos + requestLength > pivot) {
            long secondStart = Math.max(pivot, pos);
            long secondEnd;
            if (requestLength != -1) {
                secondEnd = (pos + requestLength) - pivot;
                secondEnd = Math.min(requestLength, secondEnd);
            } else {
                secondEnd = -1;
            }
            secondChunk = new im1(uri, secondStart, secondEnd);
        }

        long firstLen = firstChunk != null ? this.a.b(firstChunk) : 0;
        long secondLen = secondChunk != null ? this.h.b(secondChunk) : 0;
        this.m = pos;
        // An unknown length (-1) from either side makes the total unknown; otherwise the lengths
        // add, 20 + 30 = 50 in the example.
        if (firstLen == -1 || secondLen == -1) {
            return -1;
        }
        return firstLen + secondLen;
    }

    @Override
    public final void d(zt1 transferListener) {
    }

    @Override
    public final int e(byte[] buffer, int offset, int length) throws IOException {
        long pos = this.m;
        long pivot = this.f;
        int total = 0;

        if (pos < pivot) {
            int firstLen = (int) Math.min(length, pivot - pos);
            int firstRead = this.a.e(buffer, offset, firstLen);
            this.m += firstRead;
            pos = this.m;
            total = firstRead;
        }

        // Reached when the read starts past f and also when the first read has just brought the
        // position up to f; h writes after the bytes already read.
        if (pos >= pivot) {
            int secondRead = this.h.e(buffer, offset + total, length - total);
            this.m += secondRead;
            total += secondRead;
        }
        return total;
    }

    @Override
    public final Uri f() {
        return this.n;
    }

    @Override
    public final Map h() {
        return g81.m;
    }

    @Override
    public final void l() throws IOException {
        this.a.l();
        this.h.l();
    }
}
