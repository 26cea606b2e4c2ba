// Stand-in for the ads consent SDK's request parameters (obfuscated name); a_2 is their builder, a the under-age tag.
package u2;

public final class d_2 {
    public d_2(a_2 builder) {}
    public static final class a_2 {
        public boolean a;
    }
}
