package com.example.namespace;

public final class R {
  private R() {}
}
