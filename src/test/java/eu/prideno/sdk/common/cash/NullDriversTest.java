package eu.prideno.sdk.common.cash;

import eu.prideno.sdk.common.Currency;
import eu.prideno.sdk.common.EscrowResponse;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class NullDriversTest {

    /** Records every payout answer as text. */
    static class Recorder implements BillRecyclerListener, ChangeGiverListener {
        final List<String> calls = new ArrayList<>();
        Map<String, DispenseCount> byNumber;

        public void billStacked(int i, String c, int v, Currency cur) { calls.add("stacked"); }
        public void billReturned(int i, String c, int v, Currency cur) { calls.add("returned"); }
        public void billEscrow(int i, int v, Currency cur, EscrowResponse r) { calls.add("escrow"); }
        public void disengagedByError(int i, String m) { calls.add("disengaged"); }
        public void billRejected(int i) { calls.add("rejected"); }
        public void dispensingByValueDone(int i, int req, int rem, Currency cur) { calls.add("byValue " + i + " " + req + " " + rem + " " + cur); }
        public void dispensingByNumberDone(int i, Map<String, DispenseCount> values, Currency cur) { byNumber = values; calls.add("byNumber " + i + " " + cur); }
        public void billRetreived(int i, String c, int v, Currency cur) { calls.add("retreived"); }
        public void itemAdded(int i, int v, Currency cur, boolean r, String t) { calls.add("added"); }
        public void itemRetreived(int i, int v, int n, Currency cur, String s) { calls.add("itemRetreived"); }
        public void itemRejected(int i) { calls.add("itemRejected"); }
        public void payoutComplete(int i, String c, int n, int nRem, int v, int vRem) { calls.add("complete " + i + " " + c + " " + n + " " + nRem + " " + v + " " + vRem); }
    }

    @Test
    void billRecyclerAnswersAtOnceWithNothingPaid() {
        Recorder r = new Recorder();
        NullBillRecycler recycler = new NullBillRecycler(1, null, null, r, true);
        recycler.setAccepting(true);
        recycler.requestDispense(1500);

        BillRecycler.BillRecyclerDispense dispense = new BillRecycler.BillRecyclerDispense();
        assertTrue(dispense.isEmpty());
        dispense.addContainer("recycler2", 2000, 1);
        dispense.addContainer("recycler1", 1000, 3);
        assertFalse(dispense.isEmpty());
        recycler.requestDispenseByNum(dispense);

        assertEquals(List.of("byValue 1 1500 1500 PLN", "byNumber 1 PLN"), r.calls);
        assertEquals(List.of("recycler2", "recycler1"), new ArrayList<>(r.byNumber.keySet()));
        DispenseCount dc = r.byNumber.get("recycler1");
        assertEquals(List.of(1000, 3, 0), List.of(dc.getValue(), dc.getRequested(), dc.getDispensed()));
    }

    @Test
    void changeGiverCompletesAtOnceWithAllRemaining() {
        Recorder r = new Recorder();
        NullChangeGiver changeGiver = new NullChangeGiver(0, null, null, r, true, null);
        changeGiver.setAccepting(true);
        changeGiver.requestDispense(500);
        changeGiver.requestDispenseByNum("hopper1", 2);
        assertEquals(List.of("complete 0 null 0 0 500 500", "complete 0 hopper1 2 2 0 0"), r.calls);
    }
}
