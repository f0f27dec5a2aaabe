package com.welveza.baseService.model.followup;

/**
 * The call sign the follow-up phone service returns.
 */
public class CallSignBody {
}
