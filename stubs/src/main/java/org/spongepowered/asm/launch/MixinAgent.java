// Stand-in for Mixin's launch step.
package org.spongepowered.asm.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Merges {@code @Inject}, {@code @Accessor} and {@code @Unique} mixins into their target classes at load. */
public final class MixinAgent implements ClassFileTransformer {
    private static final Map<String, List<ClassNode>> MIXINS = new HashMap<>();
    private static final List<String> APPLIED = new CopyOnWriteArrayList<>();

    /** Reads the {@code client} mixins of every config the mods name and starts transforming. */
    public static void premain(String args, Instrumentation inst) throws IOException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (String config : FabricLoader.getInstance().mixinConfigs()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream(config))).getAsJsonObject();
            String pkg = json.get("package").getAsString().replace('.', '/') + "/";
            // Only the client array is read; Mixin also applies the mixins array of each config.
            for (JsonElement name : json.getAsJsonArray("client")) {
                ClassNode mixin = new ClassNode();
                new ClassReader(loader.getResourceAsStream(pkg + name.getAsString() + ".class")).accept(mixin, 0);
                for (Object target : (List<?>) value(mixin.invisibleAnnotations, Mixin.class, "value")) {
                    MIXINS.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
                }
            }
        }
        inst.addTransformer(new MixinAgent());
    }

    /** The mixins applied so far, as {@code "<target> <- <mixin>"}. */
    public static List<String> applied() { return APPLIED; }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<ClassNode> mixins = MIXINS.get(name);
        if (mixins == null) return null;
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, 0);
        // Methods are merged but fields the mixin declares are not copied into the target, unlike
        // Mixin.
        for (ClassNode mixin : mixins) {
            if ((mixin.access & Opcodes.ACC_INTERFACE) != 0) target.interfaces.add(mixin.name);
            for (MethodNode m : mixin.methods) {
                String field = (String) value(m.invisibleAnnotations, Accessor.class, "value");
                if (field != null) {
                    // Each accessor becomes a getter of the named field; Mixin also makes setters
                    // from accessors that take a value.
                    MethodNode get = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
                    get.visitVarInsn(Opcodes.ALOAD, 0);
                    get.visitFieldInsn(Opcodes.GETFIELD, name, field, Type.getReturnType(m.desc).getDescriptor());
                    get.visitInsn(Type.getReturnType(m.desc).getOpcode(Opcodes.IRETURN));
                    target.methods.add(get);
                } else if (!m.name.startsWith("<")) {
                    m.localVariables = null;
                    for (AbstractInsnNode insn : m.instructions) {
                        if (insn instanceof MethodInsnNode call && call.owner.equals(mixin.name)) call.owner = name;
                    }
                    inject(target, m);
                    target.methods.add(m);
                }
            }
            APPLIED.add(name.replace('/', '.') + " <- " + mixin.name.replace('/', '.'));
        }
        ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        target.accept(out);
        return out.toByteArray();
    }

    /** Calls {@code handler} (with the target's arguments when it takes them) at the HEAD or each RETURN of its targets. */
    private static void inject(ClassNode target, MethodNode handler) {
        List<?> methods = (List<?>) value(handler.invisibleAnnotations, Inject.class, "method");
        if (methods == null) return;
        AnnotationNode at = (AnnotationNode) ((List<?>) value(handler.invisibleAnnotations, Inject.class, "at")).get(0);
        boolean head = "HEAD".equals(at.values.get(1));
        for (MethodNode m : target.methods) {
            if (!methods.contains(m.name)) continue;
            for (AbstractInsnNode insn : m.instructions.toArray()) {
                int op = insn.getOpcode();
                // The handler gets a fresh CallbackInfo and its cancellation is never checked, so
                // a cancellable injection cannot stop the target as it can in Mixin.
                if (head ? insn == m.instructions.getFirst() : op >= Opcodes.IRETURN && op <= Opcodes.RETURN) {
                    MethodNode call = new MethodNode();
                    call.visitVarInsn(Opcodes.ALOAD, 0);
                    int slot = 1;
                    // Target arguments are passed whenever the handler takes more than one
                    // parameter, without Mixin's check of the handler signature.
                    for (Type arg : Type.getArgumentTypes(handler.desc).length > 1 ? Type.getArgumentTypes(m.desc) : new Type[0]) {
                        call.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                        slot += arg.getSize();
                    }
                    String callback = Type.getInternalName(CallbackInfo.class);
                    call.visitTypeInsn(Opcodes.NEW, callback);
                    call.visitInsn(Opcodes.DUP);
                    call.visitMethodInsn(Opcodes.INVOKESPECIAL, callback, "<init>", "()V", false);
                    call.visitMethodInsn(Opcodes.INVOKEVIRTUAL, target.name, handler.name, handler.desc, false);
                    m.instructions.insertBefore(insn, call.instructions);
                }
            }
        }
    }

    private static Object value(List<AnnotationNode> annotations, Class<?> type, String key) {
        for (AnnotationNode a : annotations == null ? List.<AnnotationNode>of() : annotations) {
            if (a.desc.equals(Type.getDescriptor(type))) return a.values.get(a.values.indexOf(key) + 1);
        }
        return null;
    }
}
