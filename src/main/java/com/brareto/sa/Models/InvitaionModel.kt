/*
 * Holds an invitation reply; every field is nullable, so readers must null-check each one.
 */
package com.brareto.sa.Models

data class InvitaionModel(var data: InvitationData?,
                          var code: Int?,
                          var key: String?,
                          var value: String?,
                          var msg: String?

)
