/*
 * Bundles messages, an order, reasons and two user records; only messages is non-nullable.
 */
package com.brareto.sa.Models

data class Data(
    val messages:List<Message>,
    val order: Order?,
    val reasons: List<Reason>?,
    val seconduser: Seconduser?,
    val yourinfo: Yourinfo?
)
