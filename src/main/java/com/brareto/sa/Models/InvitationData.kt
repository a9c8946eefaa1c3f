/*
 * Carries a client's invite balance, share code and currency, each nullable, so readers must
 * null-check before use.
 */
package com.brareto.sa.Models

import com.google.gson.annotations.SerializedName

data class InvitationData(@SerializedName("invite_client_balance")
                        var inviteClientBalance: String?,
                        @SerializedName("share_code")
                        var shareCode: String?,
                        val currency: String?) {
}
