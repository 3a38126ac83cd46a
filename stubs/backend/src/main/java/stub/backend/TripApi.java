package stub.backend;

import stub.backend.BackendServer.Req;
import stub.backend.Store.InvoiceHistory;
import stub.backend.Store.Journey;
import stub.backend.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stub.backend.BackendServer.AUTH_NONE;
import static stub.backend.BackendServer.AUTH_REQUIRED;
import static stub.backend.BackendServer.err;
import static stub.backend.BackendServer.map;
import static stub.backend.BackendServer.ok;
import static stub.backend.BackendServer.page;

/**
 * Journeys (list, detail, repair info, completion) and invoices (records, apply, histories,
 * e-mail, PDF). Rides come from the gates' stand-in POST stub/gate/ride (phone, inStationNo,
 * outStationNo?) and are settled by the pay channel's stand-in POST stub/pay/settle (orderNo, paid).
 */
final class TripApi {
    private final BackendServer s;
    private final Store st;

    TripApi(BackendServer s) {
        this.s = s;
        this.st = s.store;
    }

    void register() {
        s.route("GET", "api/orders", AUTH_REQUIRED, r -> ok(page(r.user.journeys, r.i("page", 1), r.i("pageSize", 10))));
        s.route("GET", "api/order/detail/{id}", AUTH_REQUIRED, r -> {
            Journey j = journey(r.user, r.var("id"));
            return j == null ? err(20080, "行程不存在") : ok(map("order", j));
        });
        s.route("GET", "api/v2/orders/repair-info", AUTH_REQUIRED, this::repairInfo);
        s.route("POST", "api/orders/{id}/actualizar", AUTH_REQUIRED, this::complete);
        s.route("GET", "api/invoice/invoice-records-list", AUTH_REQUIRED, this::records);
        s.route("POST", "api/invoice/invoice-apply", AUTH_REQUIRED, this::apply);
        s.route("GET", "api/invoice/invoice-histories", AUTH_REQUIRED, r -> ok(page(r.user.invoices, r.i("page", 1), r.i("pageSize", 10))));
        s.route("POST", "api/invoice/invoice-send-email", AUTH_REQUIRED, this::email);
        s.route("POST", "api/invoice/get-invoice-pdf-attr", AUTH_REQUIRED, r -> {
            InvoiceHistory h = invoice(r.user, r.p("invoiceSerialNo"));
            return h == null ? err(20090, "发票不存在") : ok(map("pdfAddr", r.base() + "files/invoice/" + h.invoiceSerialNo + ".pdf"));
        });
        s.route("GET", "files/invoice/{file}", AUTH_NONE, this::pdf);
        s.route("POST", "stub/gate/ride", AUTH_NONE, r -> {
            String out = r.p("outStationNo");
            if (st.station(r.p("inStationNo")) == null || !out.isEmpty() && st.station(out) == null) return err(20081, "车站不存在");
            if (!st.usersByPhone.containsKey(Store.digits(r.p("phone")))) return err(20009, "该手机号未注册");
            int id = st.ride(Store.digits(r.p("phone")), r.p("inStationNo"), out.isEmpty() ? null : out);
            return ok(map("id", id));
        });
        s.route("POST", "stub/pay/settle", AUTH_NONE, r -> {
            for (User u : st.usersByPhone.values())
                for (Journey j : u.journeys)
                    if (j.orderNo.equals(r.p("orderNo"))) {
                        if (j.payStatus != 1 && j.payStatus != 4) return err(20082, "该行程不在待支付状态");
                        st.settle(u, j, "true".equals(r.p("paid")));
                        return ok(map("order", j));
                    }
            return err(20080, "行程不存在");
        });
    }

    static Journey journey(User u, String id) {
        for (Journey j : u.journeys) if (String.valueOf(j.id).equals(id)) return j;
        return null;
    }

    static InvoiceHistory invoice(User u, String serialNo) {
        for (InvoiceHistory h : u.invoices) if (h.invoiceSerialNo.equals(serialNo)) return h;
        return null;
    }

    /** What the journey would cost with that exit (nothing is saved). */
    private Object repairInfo(Req r) {
        Journey j = journey(r.user, r.p("id"));
        if (j == null) return err(20080, "行程不存在");
        if (j.payStatus != 0) return err(20083, "该行程无需补登");
        Store.Seed.Station in = st.station(j.inStationNo), out = st.station(r.p("outStationNo"));
        if (out == null) return err(20081, "出站车站不存在");
        int price = st.fare(st.networkMetres(in, out));
        Journey view = st.copy(j);
        view.outStationNo = out.stationNo;
        view.outStationName = out.stationName;
        view.mileageFee = price;
        view.realFee = price;
        view.deductFee = price;
        return ok(view);
    }

    private Object complete(Req r) {
        Journey j = journey(r.user, r.var("id"));
        if (j == null) return err(20080, "行程不存在");
        if (j.payStatus != 0) return err(20083, "该行程无需补登");
        Store.Seed.Station out = st.station(r.p("stationNo"));
        if (out == null || !st.lineOf(out).lineNo.equals(r.p("lineNo"))) return err(20081, "出站车站与线路不符");
        st.complete(r.user, j, out.stationNo, System.currentTimeMillis());
        return ok(map("msg", "补登成功，应付 " + j.deductFee + " 元"));
    }

    private static Map<String, Object> record(Journey j) {
        return map("inTradeTime", Store.plainTime(j.inTradeTime), "deductFee", (float) j.deductFee, "orderNo", j.orderNo,
                "outTradeTime", Store.plainTime(j.outTradeTime), "inStationName", j.inStationName, "outStationName", j.outStationName,
                "isCheck", false, "day", "", "isShowDay", false, "year", "", "isShowYear", false);
    }

    /** Paid journeys with no invoice yet, newest first, within startTime..endTime when given. */
    private Object records(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        String from = r.p("startTime"), to = r.p("endTime");
        for (Journey j : r.user.journeys) {
            if (j.payStatus != 3 || j.invoiceSerialNo != null) continue;
            String in = Store.plainTime(j.inTradeTime);
            if (!from.isEmpty() && in.compareTo(from) < 0 || !to.isEmpty() && in.compareTo(to) > 0) continue;
            out.add(record(j));
        }
        return ok(page(out, r.i("page", 1), r.i("pageSize", 10)));
    }

    private Object apply(Req r) {
        int type = r.i("type", 0);
        if (type != 1 && type != 2) return err(20091, "发票抬头类型不正确");
        if (r.p("invoiceTitle").trim().isEmpty()) return err(20092, "请填写发票抬头");
        if (type == 1 && r.p("identifiNo").trim().isEmpty()) return err(20093, "企业抬头须填写税号");
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(20094, "邮箱格式不正确");
        List<Journey> chosen = new ArrayList<>();
        double sum = 0;
        for (String no : r.p("orderNos").split(",")) {
            if (no.trim().isEmpty()) continue;
            Journey found = null;
            for (Journey j : r.user.journeys) if (j.orderNo.equals(no.trim())) found = j;
            if (found == null || found.payStatus != 3) return err(20095, "订单 " + no + " 不可开票");
            if (found.invoiceSerialNo != null) return err(20096, "订单 " + no + " 已开过发票");
            if (!chosen.contains(found)) chosen.add(found);
            sum += found.deductFee;
        }
        if (chosen.isEmpty()) return err(20097, "请选择要开票的行程");
        if (sum > 999.99) return err(20098, "单张发票金额不能超过999.99元");
        InvoiceHistory h = new InvoiceHistory();
        h.invoiceSerialNo = String.format(Locale.ROOT, "FP%s%06d", Store.today().replace("-", ""), st.nextInvoiceNo());
        h.deductFee = (float) sum;
        h.type = type;
        h.invoiceTitle = r.p("invoiceTitle").trim();
        h.identifiNo = r.p("identifiNo");
        h.receiptAccount = r.p("email");
        h.invoiceDateTime = Store.time(System.currentTimeMillis());
        for (Journey j : chosen) {
            j.invoiceSerialNo = h.invoiceSerialNo;
            h.orderNos.add(j.orderNo);
        }
        h.mailedTo.add(h.receiptAccount);
        r.user.invoices.add(0, h);
        System.out.println("[backend] invoice " + h.invoiceSerialNo + " sent to " + h.receiptAccount);
        return ok(h);
    }

    private Object email(Req r) {
        InvoiceHistory h = invoice(r.user, r.p("invoiceSerialNo"));
        if (h == null) return err(20090, "发票不存在");
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(20094, "邮箱格式不正确");
        h.mailedTo.add(r.p("email"));
        System.out.println("[backend] invoice " + h.invoiceSerialNo + " sent to " + r.p("email"));
        return ok(map("invoiceSerialNo", h.invoiceSerialNo, "email", r.p("email")));
    }

    /** A one-page PDF listing the invoice's lines. */
    private Object pdf(Req r) throws Exception {
        String serial = r.var("file").replaceAll("\\.pdf$", "");
        for (User u : st.usersByPhone.values()) {
            InvoiceHistory h = invoice(u, serial);
            if (h == null) continue;
            List<String> lines = new ArrayList<>();
            lines.add("Invoice " + h.invoiceSerialNo + "  " + h.invoiceDateTime);
            lines.add("Title type " + h.type + "  tax no " + h.identifiNo);
            for (String no : h.orderNos) lines.add("Order " + no);
            lines.add(String.format(Locale.ROOT, "Total %.2f CNY", h.deductFee));
            return new BackendServer.Raw(200, "application/pdf", Pdf.of(lines));
        }
        return null;
    }
}
