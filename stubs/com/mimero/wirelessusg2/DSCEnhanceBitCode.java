/*
 * Stand-in for the RenderScript compiler's output from the script "dscenhance", whose .rs source
 * is not in the repository. Instead of bitcode it registers CPU kernels with the RenderScript
 * stand-in: PreCalcDscIndex takes the fan geometry, CalcDscIndex maps every output pixel back to
 * its line and sample (CDSConverter.ReDSCMap), and DscImage blends the four raw samples around it
 * through the gamma table (CDSConverter.DSC).
 */
package com.mimero.wirelessusg2;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DSCEnhanceBitCode {
    // Slots as ScriptC_DSCEnhance numbers them.
    private static final int VAR_RAW_DATA = 2;
    private static final int VAR_GAMA = 3;
    private static final int FUNC_PRE_CALC_DSC_INDEX = 0;
    private static final int KERNEL_CALC_DSC_INDEX = 1;
    private static final int KERNEL_DSC_IMAGE = 2;
    // DSC_INDEX_TAG: unAlpha, nLine, nSample, unPartLine, unPartSample, four bytes each.
    private static final int TAG_SIZE = 20;

    static {
        ScriptC.register("dscenhance", Kernels::new);
    }

    /**
     * Empty in this stub, whereas a real script's holder returns its 32-bit bitcode; the CPU
     * Kernels registered under "dscenhance" run instead.
     */
    static byte[] getBitCode32() {
        return new byte[0];
    }

    /**
     * Empty here too, in place of the 64-bit bitcode.
     */
    static byte[] getBitCode64() {
        return new byte[0];
    }

    static class Kernels implements Script.Kernels {
        int lineCount, sampleCount;
        float dead, angle, scalePixel, scaleSample, centerX, centerY;

        @Override
        public void invoke(Script script, int slot, FieldPacker args) {
            if (slot != FUNC_PRE_CALC_DSC_INDEX) return;
            ByteBuffer b = ByteBuffer.wrap(args.getData()).order(ByteOrder.LITTLE_ENDIAN);
            lineCount = b.getInt();
            sampleCount = b.getInt();
            dead = b.getFloat();
            angle = b.getFloat();
            scalePixel = b.getFloat();
            scaleSample = b.getFloat();
            centerX = b.getFloat();
            centerY = b.getFloat();
        }

        @Override
        public void forEach(Script script, int slot, Allocation ain, Allocation aout) {
            if (slot == KERNEL_CALC_DSC_INDEX) {
                calcDscIndex(aout);
            } else if (slot == KERNEL_DSC_IMAGE) {
                dscImage(ain, aout, (Allocation) script.getVar(VAR_RAW_DATA), (Allocation) script.getVar(VAR_GAMA));
            }
        }

        private void calcDscIndex(Allocation out) {
            ByteBuffer tags = out.getData();
            int width = out.getType().getX();
            int height = out.getType().getY();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double dx = (x - centerX) * (double) scalePixel;
                    double dy = (y - centerY) * (double) scalePixel;
                    double sample = (Math.sqrt(dx * dx + dy * dy) - dead) / scaleSample;
                    double line = (Math.atan(dx / dy) + angle / 2.0) / (angle / (lineCount - 1.0));
                    int pos = (y * width + x) * TAG_SIZE;
                    boolean inside = line >= 0 && line <= lineCount - 1 && sample >= 0 && sample <= sampleCount - 1;
                    int nLine = inside ? (int) line : 0;
                    int nSample = inside ? (int) sample : 0;
                    tags.putInt(pos, inside ? 255 : 0);
                    tags.putInt(pos + 4, nLine);
                    tags.putInt(pos + 8, nSample);
                    tags.putInt(pos + 12, inside ? (int) ((line - nLine) * 255) : 0);
                    tags.putInt(pos + 16, inside ? (int) ((sample - nSample) * 255) : 0);
                }
            }
        }

        private void dscImage(Allocation in, Allocation out, Allocation raw, Allocation gama) {
            ByteBuffer tags = in.getData();
            ByteBuffer pixels = out.getData();
            ByteBuffer rawData = raw.getData();
            ByteBuffer gamaMap = gama.getData();
            int count = in.getType().getCount();
            for (int i = 0; i < count; i++) {
                int pos = i * TAG_SIZE;
                int alpha = tags.getInt(pos);
                int gray = 0;
                if (alpha != 0) {
                    int line = tags.getInt(pos + 4);
                    int sample = tags.getInt(pos + 8);
                    int partLine = tags.getInt(pos + 12);
                    int partSample = tags.getInt(pos + 16);
                    int tLeft = gamma(rawData, gamaMap, line, sample);
                    int tRight = gamma(rawData, gamaMap, line + 1, sample);
                    int bLeft = gamma(rawData, gamaMap, line, sample + 1);
                    int bRight = gamma(rawData, gamaMap, line + 1, sample + 1);
                    int right = ((255 - partSample) * tRight + partSample * bRight) >> 8;
                    int left = ((255 - partSample) * tLeft + partSample * bLeft) >> 8;
                    gray = Math.min(255, (((255 - partLine) * left + partLine * right) >> 8) >> 8);
                }
                pixels.put(i * 4, (byte) gray).put(i * 4 + 1, (byte) gray)
                        .put(i * 4 + 2, (byte) gray).put(i * 4 + 3, (byte) alpha);
            }
        }

        /** The gamma-mapped sample, or 0 past the frame's last line or sample. */
        private int gamma(ByteBuffer rawData, ByteBuffer gamaMap, int line, int sample) {
            if (line >= lineCount || sample >= sampleCount) return 0;
            return gamaMap.getInt((rawData.get(line * sampleCount + sample) & 0xff) * 4);
        }
    }
}
