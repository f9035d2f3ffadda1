package master.flame.danmaku.controller;
public class DrawHandler {}
