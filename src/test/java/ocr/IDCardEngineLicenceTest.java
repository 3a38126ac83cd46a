package ocr;

import android.content.Context;

import com.pelrofen.idcardscan.sdk.InitReport;
import com.pelrofen.idcardscan.sdk.key.EngineInitializer;
import com.pelrofen.idcardscan.sdk.key.ImageCardRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ID-card engine's licence check refuses every kind of key and reports why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IDCardEngineLicenceTest {

    @Test
    public void initRefusedForEachKeyType() {
        System.setProperty("idcardscan.licence.url", "https://127.0.0.1:9");
        Context context = RuntimeEnvironment.getApplication();
        ImageCardRecognizer engine = new ImageCardRecognizer();

        // Local (long) key: the engine's own licence check answers "no authorisation".
        String localKey = "0123456789ABCDEF0123456789ABC1-NPZR";
        assertEquals(EngineInitializer.CODE_NO_AUTH, engine.initialize(context, localKey));
        assertEquals(EngineInitializer.CODE_NO_AUTH, InitReport.resultCode);
        assertTrue(InitReport.buildLog(context, localKey).contains("resultCode:103"));
        // Not initialised, so no card edges are looked for.
        assertNull(engine.detectCardBounds(new byte[640 * 480 * 3 / 2], 640, 480, 400, 648, 640, 0));

        // Open (short) key: nothing cached, and the licence host (loopback here) can't be reached.
        assertEquals(EngineInitializer.CODE_CONNECTION_FAILED, engine.initialize(context, "OPENKEY42"));
        assertEquals(EngineInitializer.CODE_CONNECTION_FAILED, InitReport.resultCode);
        assertTrue(InitReport.log.contains("https://127.0.0.1:9/bcr/BCRSDK_Update_Usage_2?app_key=OPENKEY42"));
        assertFalse(InitReport.log.contains("acme"));

        assertEquals(EngineInitializer.CODE_NULL_KEY, engine.initialize(context, null));
    }
}
