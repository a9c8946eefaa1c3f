package com.brareto.sa.Models.route_model

/**
 * One route of the directions answer: its legs, their steps and each step's encoded polyline.
 */
data class Routes(val legs: List<Leg>)

data class Leg(val steps: List<Step>)

data class Step(val polyline: Polyline?)

data class Polyline(val points: String?)
