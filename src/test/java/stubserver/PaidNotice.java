package stubserver;

import static stubserver.StubServer.*;

import java.util.Map;

/**
 * Test-only: the payment provider's paid notice, POST /pay/notify {orderNo}, which marks an order (and its
 * meet or party application) paid. Only the tests add it, to the stand-in that they start in-process;
 * stubs/server/run serves no path that marks anything paid.
 */
public final class PaidNotice {
    private PaidNotice() {
    }

    /** Adds /pay/notify to the stand-in of this class loader; call before it starts. */
    public static void register() {
        route((b, me, ck) -> {
            Map<String, Object> o = orders.get(s(b, "orderNo"));
            check(o != null, 404, "找不到订单");
            check("unpaid".equals(o.get("orderStatus")), 1015, "订单已经支付");
            o.put("orderStatus", "paid");
            String payer = (String) o.get("userId");
            if ("meet".equals(o.get("kind"))) {
                Map<String, Object> mt = meets.get(o.get("refId"));
                mt.put("status", "paid");
                list(mt.get("history")).add(history("支付约见费用"));
                notice((String) mt.get("targetUserId"), name(payer) + "已支付约见费用", "receiveMeetPaid", m("_id", mt.get("_id")));
            } else {
                Map<String, Object> a = applies.get(o.get("refId"));
                Map<String, Object> p = parties.get(a.get("partyId"));
                a.put("status", "paid");
                notice((String) a.get("targetUserId"), name(payer) + "已支付聚会费用", "partyApplyPaid", m("_id", a.get("_id")));
                groupNotice(p, name(payer) + "加入了群聊");
                if (remainSeat(p) == 0)
                    for (String f : followers("party:" + p.get("_id")))
                        notice(f, "聚会「" + p.get("title") + "」席位已满", "followPartyNoSeat", m("_id", p.get("_id")));
            }
            return orderInfo((String) o.get("orderNumber"));
        }, "/pay/notify");
    }
}
