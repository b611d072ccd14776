// Stand-in for Mixin's launch step: a java agent that applies the mods' mixin configs (ASM) to their targets as they load.
package org.spongepowered.asm.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Merges {@code @Inject}, {@code @Accessor} and {@code @Unique} mixins into their target classes at load. */
public final class MixinAgent implements ClassFileTransformer {

    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final Map<String, List<ClassNode>> MIXINS = new HashMap<>();
    private static final List<String> APPLIED = new CopyOnWriteArrayList<>();
    private static volatile boolean active;

    private MixinAgent() {
    }

    /** Reads every mixin config the mods name ({@code mixins} and {@code client} lists) and starts transforming. */
    public static void premain(final String args, final Instrumentation inst) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (String config : FabricLoader.getInstance().mixinConfigs()) {
            JsonObject json = JsonParser.parseString(new String(read(loader, config), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String pkg = json.get("package").getAsString().replace('.', '/') + "/";
            for (String list : new String[] {"mixins", "client"}) {
                for (JsonElement name : json.has(list) ? json.getAsJsonArray(list) : List.<JsonElement>of()) {
                    ClassNode mixin = new ClassNode();
                    new ClassReader(read(loader, pkg + name.getAsString().replace('.', '/') + ".class")).accept(mixin, 0);
                    AnnotationNode at = annotation(mixin.invisibleAnnotations, mixin.visibleAnnotations, MIXIN);
                    if (at == null) {
                        throw new IllegalStateException(mixin.name + " in " + config + " has no @Mixin");
                    }
                    for (Object target : (List<?>) value(at, "value")) {
                        MIXINS.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(mixin);
                    }
                }
            }
        }
        inst.addTransformer(new MixinAgent());
        active = true;
    }

    /** The mixins applied so far, as {@code "<target> <- <mixin>"}. */
    public static List<String> applied() {
        return List.copyOf(APPLIED);
    }

    /** Whether the agent runs in this process. */
    public static boolean isActive() {
        return active;
    }

    @Override
    public byte[] transform(final ClassLoader loader, final String name, final Class<?> redefined,
            final ProtectionDomain domain, final byte[] bytes) {
        List<ClassNode> mixins = name == null ? null : MIXINS.get(name);
        if (mixins == null) {
            return null;
        }
        try {
            ClassNode target = new ClassNode();
            new ClassReader(bytes).accept(target, 0);
            for (ClassNode mixin : mixins) {
                apply(mixin, target);
                APPLIED.add(name.replace('/', '.') + " <- " + mixin.name.replace('/', '.'));
            }
            ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            target.accept(out);
            return out.toByteArray();
        } catch (RuntimeException e) {
            // The JVM drops a transformer's exception silently; say it loudly.
            new IllegalStateException("Mixin failed on " + name, e).printStackTrace();
            throw e;
        }
    }

    private static void apply(final ClassNode mixin, final ClassNode target) {
        if ((mixin.access & Opcodes.ACC_INTERFACE) != 0) {
            target.interfaces.add(mixin.name);
            for (MethodNode m : mixin.methods) {
                AnnotationNode accessor = annotation(m.invisibleAnnotations, m.visibleAnnotations, ACCESSOR);
                if (accessor != null) {
                    target.methods.add(accessor(target, m, (String) value(accessor, "value")));
                }
            }
            return;
        }
        for (MethodNode m : mixin.methods) {
            if (m.name.startsWith("<")) {
                continue;
            }
            MethodNode copy = copy(m, mixin.name, target.name);
            target.methods.add(copy);
            AnnotationNode inject = annotation(m.invisibleAnnotations, m.visibleAnnotations, INJECT);
            if (inject != null) {
                inject(target, copy, inject);
            }
        }
    }

    private static MethodNode accessor(final ClassNode target, final MethodNode m, final String field) {
        FieldNode f = target.fields.stream().filter(x -> x.name.equals(field)).findFirst()
                .orElseThrow(() -> new IllegalStateException(target.name + " has no field " + field));
        MethodNode get = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
        get.visitVarInsn(Opcodes.ALOAD, 0);
        get.visitFieldInsn(Opcodes.GETFIELD, target.name, field, f.desc);
        get.visitInsn(Type.getReturnType(m.desc).getOpcode(Opcodes.IRETURN));
        return get;
    }

    private static MethodNode copy(final MethodNode m, final String from, final String to) {
        MethodNode copy = new MethodNode(m.access, m.name, m.desc, m.signature, m.exceptions.toArray(new String[0]));
        m.accept(copy);
        copy.localVariables = null;
        for (AbstractInsnNode insn : copy.instructions) {
            if (insn instanceof MethodInsnNode call && call.owner.equals(from)) {
                call.owner = to;
            } else if (insn instanceof FieldInsnNode field && field.owner.equals(from)) {
                field.owner = to;
            } else if (insn instanceof TypeInsnNode type && type.desc.equals(from)) {
                type.desc = to;
            } else if (insn instanceof FrameNode frame) {
                for (List<Object> types : Arrays.asList(frame.local, frame.stack)) {
                    if (types != null) {
                        types.replaceAll(t -> from.equals(t) ? to : t);
                    }
                }
            }
        }
        return copy;
    }

    private static void inject(final ClassNode target, final MethodNode handler, final AnnotationNode inject) {
        List<?> methods = (List<?>) value(inject, "method");
        String at = (String) value((AnnotationNode) ((List<?>) value(inject, "at")).get(0), "value");
        Type[] params = Type.getArgumentTypes(handler.desc);
        int hits = 0;
        for (MethodNode m : target.methods) {
            if (m == handler || !methods.contains(m.name)) {
                continue;
            }
            Type[] args = Type.getArgumentTypes(m.desc);
            boolean withArgs = params.length == args.length + 1;
            if (!withArgs && params.length != 1 || withArgs && !Arrays.equals(Arrays.copyOf(params, args.length), args)
                    || !params[params.length - 1].getInternalName().equals(CALLBACK)) {
                throw new IllegalStateException(handler.name + handler.desc + " does not fit " + m.name + m.desc);
            }
            if ("HEAD".equals(at)) {
                m.instructions.insert(callback(target.name, m, handler, args, withArgs));
            } else if ("RETURN".equals(at)) {
                for (AbstractInsnNode insn : m.instructions.toArray()) {
                    if (insn.getOpcode() >= Opcodes.IRETURN && insn.getOpcode() <= Opcodes.RETURN) {
                        m.instructions.insertBefore(insn, callback(target.name, m, handler, args, withArgs));
                    }
                }
            } else {
                throw new IllegalStateException("Unsupported @At(\"" + at + "\") on " + handler.name);
            }
            hits++;
        }
        if (hits == 0) {
            throw new IllegalStateException("No method " + methods + " in " + target.name + " for " + handler.name);
        }
    }

    private static InsnList callback(final String owner, final MethodNode m, final MethodNode handler, final Type[] args,
            final boolean withArgs) {
        InsnList call = new InsnList();
        boolean instance = (m.access & Opcodes.ACC_STATIC) == 0;
        if (instance) {
            call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        }
        int slot = instance ? 1 : 0;
        for (int i = 0; withArgs && i < args.length; slot += args[i++].getSize()) {
            call.add(new VarInsnNode(args[i].getOpcode(Opcodes.ILOAD), slot));
        }
        call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK));
        call.add(new InsnNode(Opcodes.DUP));
        call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK, "<init>", "()V"));
        int op = (handler.access & Opcodes.ACC_STATIC) != 0 ? Opcodes.INVOKESTATIC
                : (handler.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
        call.add(new MethodInsnNode(op, owner, handler.name, handler.desc));
        return call;
    }

    private static AnnotationNode annotation(final List<AnnotationNode> a, final List<AnnotationNode> b,
            final String desc) {
        for (List<AnnotationNode> list : Arrays.asList(a, b)) {
            for (AnnotationNode node : list == null ? List.<AnnotationNode>of() : list) {
                if (node.desc.equals(desc)) {
                    return node;
                }
            }
        }
        return null;
    }

    private static Object value(final AnnotationNode node, final String key) {
        for (int i = 0; node.values != null && i < node.values.size(); i += 2) {
            if (node.values.get(i).equals(key)) {
                return node.values.get(i + 1);
            }
        }
        return null;
    }

    private static byte[] read(final ClassLoader loader, final String resource) {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Mixin resource not found: " + resource);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
