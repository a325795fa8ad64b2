package com.velnenor.moviecreator.rmm.clema;

public final class R {
}
