/*
 * Integer constants: two single-bit flags, 0x40 and 0x80, and a run of small codes.
 */
package app.asn1;

public interface ua {
	public static final int A = 0x40;
	public static final int B = 0x80;
	public static final int a_5 = 1;
    public static final int b = 2;
    public static final int c = 3;
    public static final int d = 4;
    public static final int e = 5;
    public static final int f = 6;
    public static final int g = 8;
    public static final int h = 10;
    public static final int i = 16;
    /**
     * j repeats i's 16 and l repeats k's 17, so a switch cannot list both names of a pair as
     * separate cases.
     */
    public static final int j = 16;
    public static final int k = 17;
    public static final int l = 17;
    public static final int m_3 = 18;
    public static final int n = 19;
    public static final int o = 20;
    public static final int p = 21;
    public static final int q = 22;
    public static final int r = 23;
    public static final int s = 24;
    public static final int t = 25;
    public static final int u = 26;
    public static final int v = 27;
    public static final int w = 28;
    public static final int x = 30;
    public static final int y = 12;

    public static final int z = 32;	
}
