package app.asn1;

import a.a.a.d.b.f_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * base class for ASN.1 objects holding a byte string.
 *
 */
public abstract class j_2
	extends g_2
    implements k_2 {


    byte[] c;

    public j_2(U u) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ka dos = new ka(bos);

            dos.a(u);
            dos.close();
            c = bos.toByteArray();
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Error processing object : " + e.toString());
        }
    }

    public j_2(byte[] string){
        if (string == null) {
            throw new NullPointerException("string cannot be null");
        }
        this.c = string;
    }

    /**
     * return an instance from the given object. Objects acceptable are
     * instances of this class, tagged objects holding one, and sequences,
     * whose elements are collected into a constructed string.
     * 
     * @exception IllegalArgumentException if the object cannot be handled.
     */
    public static j_2 a(
        Object obj)
    {
        if (obj == null || obj instanceof j_2)
        {
            return (j_2)obj;
        }

        if (obj instanceof t_2)
        {
            return a((Object)((t_2)obj).g());
        }

        if (obj instanceof n_2)
        {
            Vector elements = new Vector();
            Enumeration e = ((n_2)obj).g();

            while (e.hasMoreElements())
            {
                elements.addElement(e.nextElement());
            }

            return new v_2(elements);
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /**
     * return an instance from a tagged object. 
     * 
     * @param obj the tagged object holding the object we want
     * @param explicit ignored; the tagged object's content is always used.
     * @exception IllegalArgumentException if the object held by the 
     *          tagged object cannot be converted.
     */
    public static j_2 a(
        t_2          obj,
        boolean        explicit)
    {
        return a((Object)obj.g());
    }

    @Override
    abstract void a(
        ka out)
        throws IOException;

    /**
     * return true if the other object is of this kind and holds the same bytes.
     */
    @Override
    boolean a(
        ga o)
    {
        if (!(o instanceof j_2))
        {
            return false;
        }

        j_2   other = (j_2)o;

        if (other.c.length != this.c.length)
        {
            return false;
        }

        for (int i = 0; i != other.c.length; i++)
        {
            if (other.c[i] != this.c[i])
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public InputStream b()
    {
        return new ByteArrayInputStream(c);
    }

    public byte[] g()
    {
        return c;
    }

    public k_2 h()
    {
        return this;
    }

    @Override
    public int hashCode()
    {
        byte[] b = g();

        int  value = 0;

        for (int i = 0; i != b.length; i++)
        {
            value ^= (b[i] & 0xff) << (i % 4);
        }

        return value;
    }

    @Override
    public String toString()
    {
        return "#" + new String(f_2.b(c));
    }
}
