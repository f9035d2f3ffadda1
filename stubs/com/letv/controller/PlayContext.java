package com.letv.controller;
public class PlayContext {}
