/*
 * Declares one top-level compile-time string constant holding the adapter name.
 */
package com.ironsource.adapters.custom.bidstackads

const val ADAPTER_NAME = "IronSource Adapter"
