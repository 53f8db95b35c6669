package com.fenlavex.utils.multiplayer;

public class BomberEncoding extends Encoding {
}
