/*
 * Top of a directions answer: the list of Routes it returned.
 */
package com.brareto.sa.Models.route_model

data class MyRouteModel(val routes: List<Routes>)
