package com.fenlavex.utils.multiplayer;

public class HighschoolEncoding extends Encoding {
}
