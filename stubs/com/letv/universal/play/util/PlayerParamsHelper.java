package com.letv.universal.play.util;
public class PlayerParamsHelper {}
