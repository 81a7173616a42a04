/*
 * Stand-in for the support library's RenderScript runtime: a script records the values set on
 * its variables and the allocations bound to its slots, and hands invokes and kernel launches to
 * the CPU code that stands in for its compiled bitcode (see ScriptC).
 */
package android.support.v8.renderscript;

import java.util.HashMap;
import java.util.Map;

public class Script {
    /** The CPU side of a compiled script: its invokable functions and kernels by slot. */
    public interface Kernels {
        void invoke(Script script, int slot, FieldPacker args);

        void forEach(Script script, int slot, Allocation ain, Allocation aout);
    }

    Kernels kernels;
    private final Map<Integer, Object> vars = new HashMap<>();

    public static final class KernelID {
        final int slot;

        KernelID(int slot) { this.slot = slot; }
    }

    public static final class FieldID {
        final int slot;

        FieldID(int slot) { this.slot = slot; }
    }

    public static final class LaunchOptions {
    }

    /** The value or allocation last given to a variable slot. */
    public Object getVar(int slot) {
        return vars.get(slot);
    }

    protected void setVar(int index, int v) {
        vars.put(index, v);
    }

    protected void bindAllocation(Allocation va, int slot) {
        vars.put(slot, va);
    }

    protected KernelID createKernelID(int slot, int sig, Element ein, Element eout) {
        return new KernelID(slot);
    }

    protected FieldID createFieldID(int slot, Element e) {
        return new FieldID(slot);
    }

    protected void invoke(int slot, FieldPacker v) {
        if (kernels != null) kernels.invoke(this, slot, v);
    }

    protected void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (kernels != null) kernels.forEach(this, slot, ain, aout);
    }

    public static class FieldBase {
        protected Element mElement;
        protected Allocation mAllocation;

        protected void init(RenderScript rs, int dimx) {
            mAllocation = Allocation.createSized(rs, mElement, dimx, Allocation.USAGE_SCRIPT);
        }

        protected void init(RenderScript rs, int dimx, int usages) {
            mAllocation = Allocation.createSized(rs, mElement, dimx, usages);
        }

        public Element getElement() {
            return mElement;
        }

        public Type getType() {
            return mAllocation.getType();
        }

        public Allocation getAllocation() {
            return mAllocation;
        }
    }
}
