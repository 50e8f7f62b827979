// Stand-in for China Telecom in-app pay's trade id response (com.ffcs.inapppaylib, not on Maven
// Central). No trade is ever opened here, so no instance exists.
package com.ffcs.inapppaylib.bean.response;

public interface IValidatableResponse {
    String getTrade_id();

    boolean getLowTariff();

    String getRes_code();

    String getRes_message();
}
