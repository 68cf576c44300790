// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer with var-ints and length-limited UTF-8 strings.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Writing and reading use separate storage here. A buffer made for writing cannot be read, and
     * written bytes never reach the read side, unlike the game's single Netty buffer.
     */
    private final ByteBuffer in;

    /** A buffer to write to. */
    public FriendlyByteBuf() {
        this.in = null;
    }

    /** A buffer that reads the given bytes. */
    public FriendlyByteBuf(byte[] bytes) {
        this.in = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = in.get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    /** Throws when the string is longer than {@code maxLength} characters. */
    public String readUtf(int maxLength) {
        int len = readVarInt();
        if (len < 0 || len > maxLength * 3) throw new IllegalStateException("String too long: " + len + " bytes");
        byte[] bytes = new byte[len];
        in.get(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public void writeBoolean(boolean b) {
        out.write(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return in.get() != 0;
    }

    public void writeInt(int i) {
        out.writeBytes(ByteBuffer.allocate(4).putInt(i).array());
    }

    public int readInt() {
        return in.getInt();
    }

    public void writeFloat(float f) {
        writeInt(Float.floatToIntBits(f));
    }

    public float readFloat() {
        return in.getFloat();
    }
}
