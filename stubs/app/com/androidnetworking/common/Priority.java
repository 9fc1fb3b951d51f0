/* Stand-in for Fast Android Networking (stubs/), which no registry serves: the calls the app makes, carried out with OkHttp. */
package com.androidnetworking.common;

public enum Priority { LOW, MEDIUM, HIGH, IMMEDIATE }
