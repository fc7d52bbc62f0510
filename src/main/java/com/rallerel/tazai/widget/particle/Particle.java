/*
 * Holds one particle's state as public fields for other code to read and change: position,
 * velocity, colour and two timers. The constructors set position, or position and velocity; other
 * fields stay 0.
 */
package com.rallerel.tazai.widget.particle;

/**
 * 用于表示单个粒子
 */
public class Particle
{
    public float x, y, z; //粒子位置
    public float dx, dy, dz; //粒子速度
    public float red, green, blue; //颜色
    public float timeToLive;//生命长度
    public float respawnTime; //存活时间
     
    public Particle(){}
    public Particle(float newx, float newy, float newz)
    {
        x = newx;
        y = newy;
        z = newz;
    }
    public Particle(float newx, float newy, float newz, 
        float newdx, float newdy, float newdz)
    {
        x = newx;
        y = newy;
        z = newz;
        dx = newdx;
        dy = newdy;
        dz = newdz;
    }
}
