package de.brimetia.network;

import de.brimetia.network.util.JsonExporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BgwearScratchTest extends BackgroundTestBase {
    @Test
    public void dump() throws Exception {
        lesson("Mathematics", at(-10), at(35), "Smith", "R101", null);
        lesson("Physics", at(40), at(85), "Jones", "Lab", "changed_room");
        JsonExporter e = new JsonExporter(app);
        System.out.println("TT " + e.timetableToJson());
        System.out.println("SUB " + e.subjectsToJson());
        System.out.println("TZ " + java.util.TimeZone.getDefault().getID() + " " + at(0));
    }
}
