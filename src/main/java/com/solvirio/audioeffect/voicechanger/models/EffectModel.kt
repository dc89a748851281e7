/*
 * Holds an effect name, an Int rate and two Int resource ids.
 */
package com.solvirio.audioeffect.voicechanger.models

class EffectModel(var effectName : String, var effectRate : Int, var resIdEffectNormal: Int, var resIdEffectChoose: Int)
