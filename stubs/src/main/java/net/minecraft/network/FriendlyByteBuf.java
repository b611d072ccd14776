// Stand-in for Minecraft's FriendlyByteBuf.
package net.minecraft.network;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.SwappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends SwappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source.order(ByteOrder.LITTLE_ENDIAN)); }
    public int readVarInt() { return ByteBufCodecs.VAR_INT.decode(this); }
    public FriendlyByteBuf writeVarInt(int value) { ByteBufCodecs.VAR_INT.encode(this, value); return this; }
    public long readVarLong() { return ByteBufCodecs.VAR_LONG.decode(this); }
    public FriendlyByteBuf writeVarLong(long value) { ByteBufCodecs.VAR_LONG.encode(this, value); return this; }
    /**
     * No maximum length is enforced, where Minecraft rejects strings over 32767 characters.
     */
    public String readUtf() { return ByteBufCodecs.STRING_UTF8.decode(this); }
    public FriendlyByteBuf writeUtf(String s) { ByteBufCodecs.STRING_UTF8.encode(this, s); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    /**
     * Takes the length without the check Minecraft makes against the readable bytes.
     */
    public byte[] readByteArray() { byte[] bytes = new byte[readVarInt()]; readBytes(bytes); return bytes; }
    public FriendlyByteBuf writeByteArray(byte[] bytes) { writeVarInt(bytes.length); writeBytes(bytes); return this; }
    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> reader) {
        List<T> out = new ArrayList<>();
        for (int n = readVarInt(); n > 0; n--) out.add(reader.apply(this));
        return out;
    }
    public <T> void writeCollection(Collection<T> values, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        values.forEach(v -> writer.accept(this, v));
    }
}
