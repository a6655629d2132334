/*
 * Checks that a booking confirmed through BookService leaves the current list and appears in the
 * history list, using the demo shop's booking 201.
 */
package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennonor.app.entity.BizCardResp;
import com.fennonor.app.entity.BookListResp;
import com.fennonor.app.entity.BranchResp;
import com.fennonor.app.entity.CardTemplateResp;
import com.fennonor.app.entity.FeedbackResp;
import com.fennonor.app.entity.OrderDetaillistResp;
import com.fennonor.app.entity.OrderDetailsInfoResp;
import com.fennonor.app.entity.OrderResp;
import com.fennonor.app.wcf.listener.GetTweObjectListener;
import com.fennonor.mycardtoon.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Bookings that members make, through the booking service. */
public class ShopServiceTest extends ServiceTestBase {

    /**
     * Collects ids from a list reply: BookListResp rows give their aid, and every other element is
     * cast to OrderResp and gives its id, so a list of any other type throws ClassCastException.
     */
    static List<String> ids(Object list) {
        List<String> out = new ArrayList<String>();
        for (Object o : (List<?>) list) {
            out.add(o instanceof BookListResp ? ((BookListResp) o).getAid() : ((OrderResp) o).getId());
        }
        return out;
    }

    @Test
    public void confirmedBookingMovesToTheHistory() throws Exception {
        loginDemo();
        BookService service = new BookService(context);
        Reply current = new Reply();
        // The current and history queries take the same three paging arguments, so the two lists
        // are compared under one window.
        service.getCurrentBookList("0", "0", "20", list(current));
        assertTrue(ids(ok(current)).contains("201"));
        Reply confirmed = new Reply();
        // Status 2 with a time and a message confirms the booking; the reply is the success string
        // from resources.
        service.updateBookStatus("201", "2", "2030-01-01 10:00:00", "See you", post(confirmed));
        assertEquals(context.getString(R.string.determine_reservation_success), ok(confirmed));

        Reply now = new Reply();
        service.getCurrentBookList("0", "0", "20", list(now));
        assertFalse(ids(ok(now)).contains("201"));
        Reply history = new Reply();
        service.getHistoryBookList("0", "0", "20", list(history));
        assertTrue(ids(ok(history)).contains("201"));
    }

}
