package com.adobe.fre;

/** Stand-in for Adobe AIR's FREFunction: a native function that the AIR app calls. */
public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
